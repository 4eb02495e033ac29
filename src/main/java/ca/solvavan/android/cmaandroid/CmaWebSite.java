/*
 * Holds the address parts of one site (scheme, hostname, directory, port) and its stored row id,
 * and passes them between Android components as a Parcelable. The Parcel constructor reads the
 * fields in the same order that writeToParcel writes them. getEndpoint builds a Uri from these
 * parts, and getJsonEndpoint adds a final "json" segment to it.
 */
package ca.solvavan.android.cmaandroid;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class CmaWebSite implements Parcelable {

    private Long mId;
    private String mScheme;
    private String mHostname;
    private String mDirectory;
    private Integer mPort;

    public CmaWebSite() { }

    protected CmaWebSite(Parcel in) {
        // Id and port go through readSerializable so a null Long or Integer survives the round
        // trip; the read order must match writeToParcel exactly, or the fields shift into the
        // wrong places.
        mId = (Long) in.readSerializable();
        mScheme = in.readString();
        mHostname = in.readString();
        mDirectory = in.readString();
        mPort = (Integer) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(mId);
        dest.writeString(mScheme);
        dest.writeString(mHostname);
        dest.writeString(mDirectory);
        dest.writeSerializable(mPort);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CmaWebSite> CREATOR = new Creator<CmaWebSite>() {
        @Override
        public CmaWebSite createFromParcel(Parcel in) {
            return new CmaWebSite(in);
        }

        @Override
        public CmaWebSite[] newArray(int size) {
            return new CmaWebSite[size];
        }
    };

    public Long getId() {
        return mId;
    }

    public void setId(Long id) {
        mId = id;
    }

    public String getScheme() {
        return mScheme;
    }

    public void setScheme(String scheme) {
        mScheme = scheme;
    }

    public String getHostname() {
        return mHostname;
    }

    public void setHostname(String hostname) {
        mHostname = hostname;
    }

    public String getDirectory() {
        return mDirectory;
    }

    public void setDirectory(String directory) {
        mDirectory = directory;
    }

    public Integer getPort() {
        return mPort;
    }

    public void setPort(Integer port) {
        mPort = port;
    }

    public Uri getEndpoint() {
        String hostname = getHostname();
        // Only the hostname is percent-encoded; the ":port" suffix is added afterwards and set
        // through encodedAuthority, so its colon is not escaped.
        hostname = Uri.encode(hostname);
        if(getPort() != null) {
            hostname += ":" + getPort();
        }
        Uri.Builder builder = new Uri.Builder()
                .scheme(getScheme().toLowerCase())
                .encodedAuthority(hostname);

        if(getDirectory() != null) {
            // Each piece between slashes becomes its own path segment, which appendPath encodes.
            String[] dirs = getDirectory().split("/");
            for(String dir : dirs) {
                builder.appendPath(dir);
            }
        }
        return builder.build();
    }

    public String getJsonEndpoint() {
        return getEndpoint().buildUpon().appendPath("json").build().toString();
    }

}
