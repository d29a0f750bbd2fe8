package com.veldavo.povarenok.util;

import com.veldavo.povarenok.Application;
import com.veldavo.povarenok.server.ApiClient;
import com.veldavo.povarenok.server.OnServerResponseListener;
import com.veldavo.povarenok.server.ServerUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps a recipe's page on disk for offline reading, one file per recipe id.
 */
public class SaveUtils {

    public static File getPageFile(int id) {
        return new File(new File(Application.getContext().getFilesDir(), "recipes"), id + ".html");
    }

    /**
     * Fetches the page that UrlUtils.getLoadHtmlUrl names and writes it; the listener gets the
     * page, or the error.
     */
    public static void savePage(final int id, final OnServerResponseListener listener) {
        ServerUtils.queryGet(ApiClient.buildUrl(UrlUtils.getLoadHtmlUrl(id)), new OnServerResponseListener() {
            @Override
            public void onResult(String res) {
                File file = getPageFile(id);
                file.getParentFile().mkdirs();
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    out.write(res.getBytes("UTF-8"));
                    out.close();
                    listener.onResult(res);
                } catch (IOException e) {
                    listener.onError(e);
                }
            }

            @Override
            public void onError(Exception e) {
                listener.onError(e);
            }
        });
    }

    public static void deleteFiles(int id) {
        File file = getPageFile(id);
        if (file.exists()) {
            file.delete();
        }
    }
}
