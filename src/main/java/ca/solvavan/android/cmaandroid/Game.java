/*
 * Holds one game's record as read by Gson, with JSON keys named by the SerializedName annotations;
 * mId and mCmaWebSite have no annotation. getOtherSize derives the size not covered by the four
 * named parts. getFullImgUrl places the image path under the endpoint of the game's site.
 * humanReadableSize formats a byte count in binary units.
 */
package ca.solvavan.android.cmaandroid;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import java.text.NumberFormat;

public class Game {
    private Long mId;

    @SerializedName("gameId")
    private String mGameId;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("user")
    private String mUser;

    @SerializedName("platform")
    private String mPlatform;

    @SerializedName("format")
    private String mFormat;

    @SerializedName("gameSize")
    private long mGameSize;

    @SerializedName("dlcSize")
    private long mDlcSize;

    @SerializedName("patchSize")
    private long mPatchSize;

    @SerializedName("saveDataSize")
    private long mSaveDataSize;

    @SerializedName("totalSize")
    private long mTotalSize;

    @SerializedName("imgUrl")
    private String mImgUrl;

    private CmaWebSite mCmaWebSite;

    public Long getId() {
        return mId;
    }

    public void setId(Long id) {
        mId = id;
    }

    public String getGameId() {
        return mGameId;
    }

    public void setGameId(String gameId) {
        mGameId = gameId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getUser() {
        return mUser;
    }

    public void setUser(String user) {
        mUser = user;
    }

    public String getPlatform() {
        return mPlatform;
    }

    public void setPlatform(String platform) {
        mPlatform = platform;
    }

    public String getFormat() {
        return mFormat;
    }

    public void setFormat(String format) {
        mFormat = format;
    }

    public long getGameSize() {
        return mGameSize;
    }

    public void setGameSize(long gameSize) {
        mGameSize = gameSize;
    }

    public long getDlcSize() {
        return mDlcSize;
    }

    public void setDlcSize(long dlcSize) {
        mDlcSize = dlcSize;
    }

    public long getPatchSize() {
        return mPatchSize;
    }

    public void setPatchSize(long patchSize) {
        mPatchSize = patchSize;
    }

    public long getSaveDataSize() {
        return mSaveDataSize;
    }

    public void setSaveDataSize(long saveDataSize) {
        mSaveDataSize = saveDataSize;
    }

    public long getTotalSize() {
        return mTotalSize;
    }

    public void setTotalSize(long totalSize) {
        mTotalSize = totalSize;
    }

    public String getImgUrl() {
        return mImgUrl;
    }

    public void setImgUrl(String imgUrl) {
        mImgUrl = imgUrl;
    }

    public CmaWebSite getCmaWebSite() {
        return mCmaWebSite;
    }

    public void setCmaWebSite(CmaWebSite cmaWebSite) {
        mCmaWebSite = cmaWebSite;
    }

    /**
     * Example: total 1000, game 600, DLC 100, patch 50 and save data 20 give 230. The result is
     * negative when the parts add up to more than the total.
     */
    public long getOtherSize() {
        return getTotalSize() - (getGameSize() + getDlcSize() + getPatchSize() + getSaveDataSize());
    }

    public String getFullImgUrl() {
        // These checks run only when assertions are enabled; otherwise a null site or image path
        // fails with NullPointerException below.
        assert this.getCmaWebSite() != null;
        assert this.getImgUrl() != null;

        Uri.Builder builder = this.getCmaWebSite().getEndpoint().buildUpon();

        String[] dirs = this.getImgUrl().split("/");
        for(String dir : dirs) {
            builder.appendPath(dir);
        }

        return builder.build().toString();
    }

    public static String humanReadableSize(long size) {
        // The default-locale format always shows exactly one decimal, so the separator depends on
        // the locale, for example "1,5" instead of "1.5".
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(1);
        nf.setMinimumFractionDigits(1);
        // Divides by 1024 until the value falls below 1024, then uses the matching prefix.
        // Examples: 500 gives "500.0 B", and 1536 gives "1.5 KiB".
        float fSize = size;
        for (String unit : new String[] { "", "Ki", "Mi", "Gi", "Ti", "Pi", "Ei", "Zi" }) {
            // Math.abs lets negative sizes, such as a negative getOtherSize, scale the same way as
            // positive ones.
            if (Math.abs(fSize) < 1024.0F) {
                return nf.format(fSize) + " " + unit + "B";
            }
            fSize /= 1024.0F;
        }
        // Reached only after eight divisions, which means at least 1024 ZiB.
        return nf.format(fSize) + " YiB";
    }
}
