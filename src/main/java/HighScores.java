import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The local top five scores, kept in an RMS record store.
 * The arrays hold six entries: the five best and slot 5 for a new entry.
 */
final class HighScores
{
    /**
     * The store that loadScores and storeScores use; load can be pointed at another store.
     */
    static String storeName = "H2OTopScores";
    /**
     * Slot 5 is never written to or read from the store, so it only holds an entry until the next
     * save.
     */
    static String[] playerNames = {"", "", "", "", "", ""};
    static int[] playerScores = new int[6];

    /**
     * Reads the five stored entries into playerNames and the given scores.
     * A store that doesn't exist yet reads as five empty entries.
     */
    static void load(String storeName, int[] scores) {
        // Clearing first means a missing store or missing record leaves five empty entries instead
        // of the earlier contents.
        for (int i = 0; i < 5; i++) {
            playerNames[i] = "";
            scores[i] = 0;
        }
        try {
            // false never creates the store, so a missing store throws and ends in the catch
            // below. So does a store with no record 1.
            RecordStore store = RecordStore.openRecordStore(storeName, false);
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for (int i = 0; i < 5; i++) {
                    playerNames[i] = in.readUTF();
                    scores[i] = in.readInt();
                }
            }
            finally {
                // Closing in finally matters because an open store can't be deleted.
                store.closeRecordStore();
            }
        }
        catch (Exception e) {
            System.out.println("No scores stored yet " + e);
        }
    }

    /**
     * Reads into the shared playerScores array.
     */
    static void loadScores() {
        load(storeName, playerScores);
    }

    /**
     * Sorts the entries by score, highest first; equal scores keep their order.
     */
    static void sortEntries(String[] names, int[] scores) {
        // Insertion sort over all six slots, so a new entry in slot 5 moves up to its place. For
        // example {50,40,30,20,10,35} becomes {50,40,35,30,20,10}.
        for (int i = 1; i < scores.length; i++) {
            String name = names[i];
            int score = scores[i];
            int j = i - 1;
            // The strict < stops at an equal score, which keeps equal scores in their order.
            while (j >= 0 && scores[j] < score) {
                names[j + 1] = names[j];
                scores[j + 1] = scores[j];
                j--;
            }
            names[j + 1] = name;
            scores[j + 1] = score;
        }
    }

    /**
     * Sorts the entries and stores the best five.
     */
    static void storeScores(String[] names, int[] scores) {
        // Sorts the caller's arrays in place; after sorting, slot 5 holds the lowest score and is
        // left out.
        sortEntries(names, scores);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < 5; i++) {
                out.writeUTF(names[i]);
                out.writeInt(scores[i]);
            }
            byte[] data = bytes.toByteArray();
            // true creates the store on the first save. That save adds the record, and later saves
            // overwrite record 1, the one load reads.
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            try {
                if (store.getNumRecords() == 0) store.addRecord(data, 0, data.length);
                else store.setRecord(1, data, 0, data.length);
            }
            finally {
                store.closeRecordStore();
            }
        }
        catch (Exception e) {
            System.out.println("Exception while storing scores " + e);
        }
    }
}
