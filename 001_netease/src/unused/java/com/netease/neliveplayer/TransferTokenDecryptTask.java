/*
 * Obtains a decryption key from a transfer token in the background and reports a numeric result
 * code to a listener. doInBackground installs a new FlvKeyLoader on the player, stores the token
 * on it and extracts the time, nonce, algo, checksum, tag and expire fields. It then fetches the
 * key with accid, appKey and token, keeps it in player.mDecryptionKey, and initialises encryption
 * for mPlayUrl. The code travels as a string to onPostExecute, which parses it and calls the
 * listener on the UI thread.
 */
package com.netease.neliveplayer;

import android.os.AsyncTask;

import com.netease.neliveplayer.proxy.flv.FlvKeyLoader;
import com.netease.neliveplayer.sdk.NELivePlayer;
import com.netease.neliveplayer.util.logging.FileLogger;

final class TransferTokenDecryptTask extends AsyncTask<String, Integer, String> {
    final com.netease.neliveplayer.NEMediaPlayerImpl player;
    final String transferToken;
    final String accid;
    final String appKey;
    final String token;
    final NELivePlayer.OnDecryptionListener listener;

    TransferTokenDecryptTask(com.netease.neliveplayer.NEMediaPlayerImpl player, String transferToken, String accid, String appKey, String token,
                             NELivePlayer.OnDecryptionListener listener) {
        this.player = player;
        this.transferToken = transferToken;
        this.accid = accid;
        this.appKey = appKey;
        this.token = token;
        this.listener = listener;
    }

    @Override
    protected final void onProgressUpdate(Integer[] values) {
        FileLogger.error("NEMediaPlayer", "progress: " + values[0]);
    }

    @Override
    protected final void onPostExecute(String result) {
        listener.onDecryption(Integer.parseInt(result));
    }

    @Override
    protected final String doInBackground(String... url) {
        player.downloadStream = new FlvKeyLoader();
        if (null != player.downloadStream) {
            // parse the transfer token; every field must be present
            FlvKeyLoader loader = player.downloadStream;
            loader.transferToken = this.transferToken;
            int parseResult;
            // Fields are read in a fixed order, and the first missing one stops parsing with
            // parseResult -1. Each field that is found is kept on the loader.
            loader.time = loader.extractParam("time=");
            if (loader.time == null) {
                parseResult = -1;
            } else {
                loader.nonce = loader.extractParam("nonce=");
                if (loader.nonce == null) {
                    parseResult = -1;
                } else {
                    loader.algo = loader.extractParam("algo=");
                    if (loader.algo == null) {
                        parseResult = -1;
                    } else {
                        loader.checksum = loader.extractParam("checksum=");
                        if (loader.checksum == null) {
                            parseResult = -1;
                        } else {
                            loader.tag = loader.extractParam("tag=");
                            if (loader.tag == null) {
                                parseResult = -1;
                            } else {
                                loader.expire = loader.extractParam("expire=");
                                // parseResult becomes 0 only when all six fields were found.
                                parseResult = loader.expire == null ? -1 : 0;
                            }
                        }
                    }
                }
            }
            // A token missing any field returns code 4 before fetchDecryptKey is ever called.
            if (parseResult < 0) {
                FileLogger.error("NEMediaPlayer", "the input transferToken is invalid, please check and try again!");
                return "4";
            }

            player.mDecryptionKey = player.downloadStream.fetchDecryptKey(this.accid, this.appKey, this.token);
            // A timed-out key fetch returns 5 before the key is examined, even if mDecryptionKey
            // was set.
            if (player.downloadStream.keyTimedOut) {
                return "5";
            }

            if (null != player.mDecryptionKey) {
                int initResult = FlvKeyLoader.initEncryption(player.mPlayUrl, player.mDecryptionKey);
                FileLogger.info("NEMediaPlayer", "init encryption result = " + initResult);
                // Codes 7 and 8 from initEncryption are both reported as 3, just as in the
                // key-check task.
                if (initResult == 7 || initResult == 8) {
                    initResult = 3;
                }
                return String.valueOf(initResult);
            } else if (player.downloadStream.responseCode == 727) {
                return "4";
            } else {
                FileLogger.error("NEMediaPlayer", "key is null, please check the input parameters!");
            }
        }
        // Any other null-key case falls through to code 6.
        return "6";
    }
}
