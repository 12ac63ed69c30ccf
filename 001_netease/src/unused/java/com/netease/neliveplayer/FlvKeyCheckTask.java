/*
 * Checks a caller-supplied decryption key off the UI thread. doInBackground installs a new
 * FlvKeyLoader on the player, initialises encryption for the player's mPlayUrl with the key, and
 * returns the result code as a string. onPostExecute parses that string back to an int and hands
 * it to the listener.
 */
package com.netease.neliveplayer;

import android.os.AsyncTask;

import com.netease.neliveplayer.proxy.flv.FlvKeyLoader;
import com.netease.neliveplayer.sdk.NELivePlayer;
import com.netease.neliveplayer.util.logging.FileLogger;

final class FlvKeyCheckTask extends AsyncTask<String, Integer, String> {
    final com.netease.neliveplayer.NEMediaPlayerImpl player;
    final byte[] keyBytes;
    final NELivePlayer.OnDecryptionListener listener;

    FlvKeyCheckTask(com.netease.neliveplayer.NEMediaPlayerImpl player, byte[] key, NELivePlayer.OnDecryptionListener listener) {
        this.player = player;
        keyBytes = key;
        this.listener = listener;
    }

    @Override
    protected final void onProgressUpdate(Integer[] values) {
        FileLogger.debug("NEMediaPlayer", "progress: " + values[0]);
    }

    @Override
    protected final void onPostExecute(String result) {
        // Integer.parseInt cannot fail here because doInBackground only returns decimal strings
        // built from ints.
        listener.onDecryption(Integer.parseInt(result));
    }

    @Override
    protected final String doInBackground(String... url) {
        player.downloadStream = new FlvKeyLoader();

            if (null != player.downloadStream) {
                int initResult = FlvKeyLoader.initEncryption(player.mPlayUrl, keyBytes);
                FileLogger.debug("NEMediaPlayer", "checkFlvDecryptionKey result = " + initResult);
                // Codes 7 and 8 from initEncryption both reach the listener as 3.
                if (initResult == 7 || initResult == 8) {
                    initResult = 3;
                }
                return String.valueOf(initResult);
            }

        return "6";
    }
}
