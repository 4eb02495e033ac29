/*
 * Fetches data over HTTP and keeps game icons in a file cache. getUrlBytes is the single network
 * path. getUrlString turns its bytes into text, and getCachedBitmap calls it when the cache
 * misses. downloadGames parses each configured site's JSON with Gson and replaces that site's
 * stored games through GameFactory.
 */
package ca.solvavan.android.cmaandroid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class GameDownloader {
    private final static String TAG = "GameDownloader";

    /**
     * Gson target for a response whose top-level object holds a games array.
     */
    private class JsonGames{
        public List<Game> games;
    }

    public byte[] getUrlBytes(String urlSpec) throws IOException {
        URL url = new URL(urlSpec);
        HttpURLConnection connection = (HttpURLConnection)url.openConnection();

        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            // The stream is opened before the status check; a code other than 200 still ends in an
            // IOException carrying the server's message and the URL.
            InputStream in = connection.getInputStream();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(connection.getResponseMessage() + ": with " + urlSpec);
            }

            int bytesRead;
            byte[] buffer = new byte[1024];
            // Copies in 1024-byte chunks until read returns no bytes.
            while ((bytesRead = in.read(buffer)) > 0){
                out.write(buffer, 0, bytesRead);
            }
            out.close();
            return out.toByteArray();
        } finally {
            // Disconnects both on success and when an exception is thrown.
            connection.disconnect();
        }
    }

    private Bitmap loadCachedBitmap(File cacheDir, String cacheFileName) throws IOException{
        File cachedFile = new File(cacheDir, cacheFileName);
        byte [] bitmapBytes;

        // A missing file, or a directory with that name, is a cache miss rather than an error.
        if (!cachedFile.isFile()){
            return null;
        }else{
            bitmapBytes = new byte[(int)cachedFile.length()];
            FileInputStream fs = new FileInputStream(cachedFile);
            try{
                fs.read(bitmapBytes);
            }finally{
                fs.close();
            }
            // decodeByteArray returns null for bytes it cannot decode, and getCachedBitmap treats
            // that like a miss.
            return BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
        }
    }

    private void writeCachedBitmap(File cacheDir, String cacheFileName, byte[] bitmapBytes){
        File cachedFile = new File(cacheDir, cacheFileName);
        try {
            FileOutputStream os = new FileOutputStream(cachedFile);
            try {
                os.write(bitmapBytes);
            }finally {
                os.flush();
                os.close();
            }
        }catch (IOException e){
            // caching is best-effort
        }
    }


    /**
     * Tries the cache first and downloads only when it yields no bitmap, because the file is
     * absent, unreadable or undecodable. Downloaded bytes are written to the cache before they are
     * decoded, and a network failure is thrown to the caller.
     */
    public Bitmap getCachedBitmap(String urlSpec, @NonNull String cacheFileName, File cacheDir) throws IOException {
        byte[] bitmapBytes;
        Bitmap bitmap = null;
        try {
            bitmap = loadCachedBitmap(cacheDir, cacheFileName);
        } catch (IOException e) {
            // fall back to downloading
        }
        if (bitmap != null){
            Log.i(TAG, "Loaded FS cached bitmap: " + cacheFileName);
        } else{
            bitmapBytes = getUrlBytes(urlSpec);
            writeCachedBitmap(cacheDir, cacheFileName, bitmapBytes);
            bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
        }

        return bitmap;
    }

    public String getUrlString(String urlSpec) throws IOException {
        // Bytes become text with the platform default charset.
        return new String(getUrlBytes(urlSpec));
    }

    public List<Game> downloadGames(Context context) {
        List<Game> allGames = new ArrayList<>();
        Log.i(TAG, "Downloading games.");
        CmaWebSiteFactory cmaWebSiteFactory = CmaWebSiteFactory.get(context);
        GameFactory gameFactory = GameFactory.get(context);
        for (CmaWebSite webSite : cmaWebSiteFactory.getCmaWebSites()) {
            String jsonEndpoint = webSite.getJsonEndpoint();
            List<Game> games = new ArrayList<>();
            try {
                String json = getUrlString(jsonEndpoint);
                Gson gson = new Gson();
                JsonGames jsonGames = gson.fromJson(json, JsonGames.class);
                // A response with no games field, or an empty one, fails like one that is not JSON.
                if (jsonGames == null || jsonGames.games == null) {
                    throw new JsonParseException("No games in the response");
                }
                for (Game game:jsonGames.games) {
                    // Each parsed game is tied to its site before saving, since the stored row
                    // needs the site id.
                    game.setCmaWebSite(webSite);
                    games.add(game);
                }
                // Delete and save run only after the whole response has parsed. A site whose
                // download or parse fails keeps its previously stored games and adds none to the
                // returned list.
                gameFactory.deleteGames(webSite);
                gameFactory.saveGames(games);
                allGames.addAll(games);
            }catch (IOException | JsonParseException e){
                Log.i(TAG, "Error downloading from " + jsonEndpoint, e);
            }
        }
        return allGames;
    }


}
