package com.melretix.texttospeech;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class SpeechPlayer {
    /**
     * Each call starts a new thread, so network and file work stay off the caller's thread and
     * several playbacks may overlap.
     */
    public static void playSpeech(final Context context, final HistoryItem item) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                MediaPlayer player = new MediaPlayer();
                // Reserved characters are percent-encoded, spaces become '+', newlines '.', then
                // "%0A" is appended. textlen counts the result, e.g. "hi there" gives
                // "hi+there%0A" with textlen 11.
                String modifiedText = Uri.encode(item.text, " \n").replace(' ', '+').replace('\n', '.');
                modifiedText += "%0A";
                try {
                    String fullUrl = Crypto.decrypt(Constants.encryptedUrlPrefix) + modifiedText + "&tl=" + item.languageCode + "&textlen=" + modifiedText.length();

                    File folder = new File(Environment.getExternalStorageDirectory(), Constants.folderName);
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    File audioFile;
                    // With storage permission the file goes in the shared folder; without it, in
                    // the app cache directory.
                    if (hasStoragePermission(context)) {
                        audioFile = new File(new File(Environment.getExternalStorageDirectory(), Constants.folderName), item.fileName);
                    } else audioFile = new File(context.getCacheDir(), item.fileName);

                    // An existing file is played as is, so the download happens once per file
                    // name; a failed download removes the file, so the next playback fetches again.
                    if (!audioFile.exists()) {
                        audioFile.createNewFile();
                        if (!downloadToFile(fullUrl, audioFile)) {
                            audioFile.delete();
                        }
                    }

                    player = new MediaPlayer();
                    player.setDataSource(audioFile.getAbsolutePath());
                    player.prepare();
                    player.start();
                } catch (IllegalArgumentException | IllegalStateException | IOException e) {
                    // Any of these failures leaves nothing playing.
                    player.reset();
                }
            }
        };
        thread.start();
    }

    /**
     * Returns true only after the whole body of a 200 response is written; other statuses return
     * false, and I/O failures are printed and return false.
     */
    public static boolean downloadToFile(String url, File file) {
        try {
            HttpClient client = new DefaultHttpClient();
            HttpUriRequest request = new HttpGet(url);
            request.setHeader("User-Agent", Crypto.decrypt(Constants.encryptedHeaderValue));
            HttpResponse response = client.execute(request);
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                return false;
            }
            DataInputStream in = new DataInputStream(response.getEntity().getContent());
            // The buffer is exactly the declared Content-Length. readFully throws EOFException, an
            // IOException, if the body is shorter. Without a declared length (chunked), the body
            // is read to its end.
            long length = response.getEntity().getContentLength();
            byte[] content;
            if (length < 0) {
                content = EntityUtils.toByteArray(response.getEntity());
            } else {
                content = new byte[(int) length];
                in.readFully(content);
            }
            in.close();
            DataOutputStream fout = new DataOutputStream(new FileOutputStream(file));
            fout.write(content);
            fout.flush();
            fout.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean hasStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }
}
