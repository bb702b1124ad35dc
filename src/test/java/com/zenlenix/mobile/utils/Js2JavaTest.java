/*
 * Checks two helpers on the Js2Java plugin that Cordova created for MainActivity. dia() starts a
 * call intent for a number. getFileList() picks recording files out of a folder: plain files named
 * like the in_ and out_ .3gp examples below are kept, while other names and directories are
 * dropped.
 */
package com.zenlenix.mobile.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zenlenix.mobile.MainActivity;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.cordova.engine.SystemWebView;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Js2JavaTest {
    /**
     * Each test's files live in a fresh folder that is deleted afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    // The plugin that Cordova made from config.xml.
    private final Js2Java plugin = (Js2Java) ((SystemWebView) activity.findViewById(100))
            .getCordovaWebView().getPluginManager().getPlugin("Js2Java");

    @Test
    public void diaStartsCallForTheNumber() {
        plugin.dia("10086");

        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getDataString());
    }

    @Test
    public void getFileListKeepsOnlyRecordings() throws Exception {
        File recordings = folder.newFolder("recordings");
        File in = new File(recordings, "in_12_u3_45_6.3gp");
        File out = new File(recordings, "out_7_u8_9_10.3gp");
        // Only in and out are recordings; x3gp lacks the dot and notes.txt the suffix.
        for (String name : new String[]{in.getName(), out.getName(), "x3gp", "notes.txt"}) {
            new File(recordings, name).createNewFile();
        }
        // A directory with a recording's name must not be listed.
        new File(recordings, "in_1_u2_3_4.3gp").mkdir();

        assertEquals(new HashSet<>(Arrays.asList(in, out)), new HashSet<>(plugin.getFileList(recordings)));
    }

    @Test
    public void getFileListGivesNullForMissingFileOrEmptyFolder() throws Exception {
        File other = folder.newFolder("other");
        File notes = new File(other, "notes.txt");
        notes.createNewFile();

        // A missing path, a plain file and a folder with no recordings all give null, not an empty
        // list.
        assertNull(plugin.getFileList(new File(other, "missing")));
        assertNull(plugin.getFileList(notes));
        assertNull(plugin.getFileList(other));
    }
}
