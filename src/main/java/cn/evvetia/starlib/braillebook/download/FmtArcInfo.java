/*
 * Plain holder for archive format details such as volume, solid and header encryption flags.
 */
package cn.evvetia.starlib.braillebook.download;

public class FmtArcInfo {
    int arcFormat;
    boolean volume;
    boolean comment;
    boolean solid;
    boolean encHeaders;
    long recoverySize;
    int volumeNumber;
    int sfxSize;
    int unpVer;
    String arcType;
    String hostOS;
    String algoName;
}
