/*
 * Holds the settings for one archive command, such as archive and file names, paths, flags, sizes
 * and password, and declares itself Parcelable. The parcel constructor and writeToParcel carry no
 * data, so an instance passed through a Parcel arrives with every field at its default.
 */
package cn.evvetia.starlib.braillebook.download;

import android.os.Parcel;
import android.os.Parcelable;

public class LibCmdData implements Parcelable{
    String command;
    String arcName;
    private int arcNameCount;
    String[] fileNames;
    String arcPath;
    String destPath;

    boolean keepBroken;
    boolean testArchived;
    boolean showTime;
    boolean noPath;
    boolean arcToSubfolders;
    boolean solid;
    boolean encryptHeaders;
    boolean blake2;
    boolean rar4;
    boolean deleteFiles;
    boolean genArcName;
    boolean displayExtracted;
    boolean volPause;
    boolean separateArc;
    int compMethod;
    int overwriteMode;
    int recoverySize;
    int threads;
    int dictSize;
    int arcFormat;
    int recVolNumber;
    long volSize;
    char[] password;
    long freeMem;

    private static final String GLOBAL_SIGN="//*global*//";
    private static String[] globalFileNames;
    private static int globalFileNamesId;



    /**
     * Used by Parcel to rebuild instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<LibCmdData> CREATOR = new Parcelable.Creator<LibCmdData>() {
        @Override
        public LibCmdData createFromParcel(Parcel parcel) {
            return new LibCmdData(parcel);
        }

        @Override
        public LibCmdData[] newArray(int size) {
            return new LibCmdData[size];
        }
    };

    /**
     * Reads nothing, so every field of the new instance is null, false or 0.
     */
    protected LibCmdData(Parcel in){
    }

    @Override
    public int describeContents() {
        // 0 means the parcelled contents have no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

}
