package com.raldatro.db;

import android.os.Environment;

import com.raldatro.notes.C;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * Copies the app's SQLite file to and from a folder on external storage.
 */
public class DBExportImport {



    public static final String PACKAGE_NAME = "com.raldatro.checklist";
    public static final String TAG = DBExportImport.class.getCanonicalName();

    public static final File DATABASE_DIRECTORY = new File(Environment.getExternalStorageDirectory(),
            "RaldatroChecklist");

    /**
     * Built from the package name and DBHelper.DATABASE_NAME, so it must name the same file the
     * helper opens. Otherwise export reads and restore overwrites some other file.
     */
    private static final File DATA_DIRECTORY_DATABASE = new File(Environment.getDataDirectory() +
            "/data/"+PACKAGE_NAME+"/databases/" + DBHelper.DATABASE_NAME);


    /**
     *
     * @param backupDbName = name by which to save backup databse file
     * @param extension whether ".db" is appended to a user supplied name
     * @return true if the backup was written
     */
    public boolean exportDb(String backupDbName, Boolean extension) {

        // Returns false without touching any file when external storage is not mounted.
        if(!SdIsPresent())
            return false;

        File currentDB = DATA_DIRECTORY_DATABASE;

        String dbName = "";
        // An empty name becomes seconds since the epoch, e.g. "1000000000.db". These ten-digit
        // names are the only ones the cleanup below may delete.
        if(backupDbName.equals("")) {
            dbName = System.currentTimeMillis() / 1000 + ".db"; //current time if no user input
        } else {
            // The extension flag applies only to a user-supplied name. A timestamp name always
            // gets ".db".
            if(extension)
                dbName = backupDbName + ".db";
            else
                dbName = backupDbName;
        }

        File backupDB = new File(DATABASE_DIRECTORY, dbName);

        if (!DATABASE_DIRECTORY.exists()) {
            DATABASE_DIRECTORY.mkdirs();
        }

        /** cleanup old timestamp-named backups **/
        List <File> fl = listDbFiles(DATABASE_DIRECTORY);

        // A file counts as an old timestamp backup only if its base name is all digits and longer
        // than nine characters, so a short name the user gave stays. It is deleted when older
        // than C.autoCleanup seconds. Example: now 5000000000 and autoCleanup 1000 removes
        // "4999998999.db" and keeps "4999999000.db". This runs before the new file is written, so
        // it never removes the backup being made now.
        for (int i=0; i<fl.size(); i++) {
            String fileName = String.valueOf(fl.get(i));
            String pre = fileName.substring(fileName.lastIndexOf('/')+1, fileName.length());
            // listDbFiles returns only names ending in ".db", so lastIndexOf('.') always finds a
            // dot here.
            String fName = pre.substring(0 , pre.lastIndexOf('.'));
            if(fName.matches("[0-9]+") && fName.length() > 9) {
                if(Long.valueOf(fName) < (System.currentTimeMillis() / 1000 - C.autoCleanup)) {
                    C.log("CLEANUP:"+fileName);
                    fl.get(i).delete();
                }
            }
        }

        try {
            // FileOutputStream truncates, so a backup with the same name is replaced.
            backupDB.createNewFile();
            copyFile(currentDB, backupDB);
            return true;
        } catch (IOException e) {
            e.printStackTrace();

            return false;
        }
    }

    /**
     * Helper function to get a list of .db-files within a folder (recursively)
     * Calling it on external storage folder
     * @param root The folder to search in for files
     * @return A list of File-objects with extension .db
     */
    private List<File> listDbFiles(File root) {

        ArrayList<File> fileList = new ArrayList<File>();

        if(root.listFiles() != null) {
            for (File f : root.listFiles()) {
                if (f.isDirectory()) {
                    fileList.addAll(listDbFiles(f));
                } else if (f.getName().endsWith(".db")) {
                    fileList.add(f);
                }
            }
        }
        return fileList;
    }

    /**
     * Overwrites the live database file with the given file. Returns false if the file does not
     * exist.
     */
    public static boolean restoreDb(String fileName) {

        if(!SdIsPresent())
            return false;

        File currentDB = DATA_DIRECTORY_DATABASE;
        File backupDB = new File(fileName);

        if (!backupDB.exists()) {
            return false;
        }

        try {
            currentDB.createNewFile();
            copyFile(backupDB, currentDB);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

    }


    /**
     * @param src
     *            File to copy from
     * @param dst
     *            File to copy to
     * @throws IOException
     *             on failure
     */
    private static void copyFile(File src, File dst) throws IOException {

        try (FileChannel inChannel = new FileInputStream(src).getChannel();
             FileChannel outChannel = new FileOutputStream(dst).getChannel()) {
            inChannel.transferTo(0, inChannel.size(), outChannel);
        }
    }

    /**
     * True only for MEDIA_MOUNTED. A read-only mount counts as absent.
     */
    public static boolean SdIsPresent() {

        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
