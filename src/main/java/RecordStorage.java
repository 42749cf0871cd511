/*
 * Saves and loads game data through the MIDP record store, keeping one record per named store.
 * writeRecord and readRecord move the raw bytes of record id 1. loadGame decodes a "SAVE" record
 * into static fields of MenuScreen, LookupTables and BattleScreen. saveSms and loadSms copy
 * MenuScreen.buffer byte for byte into and out of the "SMS" store. Decoding depends on the exact
 * order and width of each field, and any decode error is only printed.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordStorage {

    RecordStorage() {
    }

    /**
     * Creates the store if needed. The first add into a new store gets id 1, and later writes
     * overwrite that record. Errors are printed and give false; a store left open by a failed
     * write is closed.
     */
    public static boolean writeRecord(byte[] byteData, String recordName) {
        // Declared outside the try so the cleanup after the catch blocks can still reach it; it
        // stays null only when openRecordStore itself fails.
        RecordStore store = null;
        try {
            //获取RecordStore 
            store = RecordStore.openRecordStore(recordName, true);

            //没有记录 
            if (store.getNumRecords() == 0) {
                //添加记录 
                store.addRecord(byteData, 0, byteData.length);
            } else {
                //修改记录 
                store.setRecord(1, byteData, 0, byteData.length);// 只有一条记录，索引为1
            }
            //关闭RecordStore 
            store.closeRecordStore();
            // Reached only after a successful close; if the close throws, control drops to the
            // cleanup below, which tries the close once more.
            return true;
        } catch (RecordStoreNotOpenException e) {
            System.out.println(e);
            e.printStackTrace();
        } catch (InvalidRecordIDException e) {
            System.out.println(e);
            e.printStackTrace();
        } catch (RecordStoreFullException e) {
            System.out.println(e);
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            System.out.println(e);
            e.printStackTrace();
        } catch (RecordStoreException e) {
            System.out.println(e);
            e.printStackTrace();
        }
        // Runs only after an exception, because the success path has already returned true.
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (RecordStoreException e) {
            }
        }
        return false;
    }

    /**
     * Returns the bytes of record 1, or null when no store exists, the named store is missing or
     * empty, or any record store error occurs.
     */
    public static byte[] readRecord(String recordName) {
        byte[] byteData = null;
        try {
            // listRecordStores gives null when this suite owns no stores, so a first run returns
            // here without trying to open anything.
            String[] storeNames = RecordStore.listRecordStores();
            if (storeNames == null) {
                // 无记录存储系统
                return null;
            }

            //获取RecordStore 
            RecordStore store = RecordStore.openRecordStore(recordName, false);
            //没有记录 
            if (store.getNumRecords() == 0) {
                store.closeRecordStore();
                return null;
            }
            //读取的是第一条记录 
            byteData = store.getRecord(1);
            //关闭RecordStore 
            store.closeRecordStore();
            //空记录 
            if (byteData == null) {
                // getRecord gives null for a zero-length record; the method then returns that null
                // to the caller.
                System.out.println("null");
            }
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
            return null;
        } catch (RecordStoreNotFoundException e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
            return null;
        } catch (RecordStoreException e) {
            e.printStackTrace();
            return null;
        }
        return byteData;
    }

    /**
     * Returns without touching any field when no save exists; otherwise it decodes in a fixed
     * order: five map and story bytes, the party size, two shorts for position, then
     * count-prefixed lists.
     */
    public final void loadGame() {
        try {
            byte[] data = readRecord("SAVE");
            if (data == null) {
                return;
            }

            ByteArrayInputStream byteInput = new ByteArrayInputStream(data);
            DataInputStream dataInput = new DataInputStream(byteInput);

            MenuScreen.currentMap = dataInput.readByte();
            MenuScreen.previousMap = dataInput.readByte();
            MenuScreen.storyStep = dataInput.readByte();
            MenuScreen.questIndex = dataInput.readByte();
            MenuScreen.actionId = dataInput.readByte();
            LookupTables.partySize = dataInput.readByte();
            MenuScreen.savedPlayerX = dataInput.readShort();
            MenuScreen.savedPlayerY = dataInput.readShort();

            MenuScreen.bagItemCount = dataInput.readByte();
            // This byte, not bagItemCount, bounds the loop; for example a value of 3 reads six
            // bytes into indexes 0 to 2.
            int count = dataInput.readByte();
            for (int k = 0; k < count; k++) {
                MenuScreen.bagItemIds[k] = dataInput.readByte();
                MenuScreen.bagItemCounts[k] = dataInput.readByte();
            }
            MenuScreen.ownedCount = dataInput.readByte();
            count = dataInput.readByte();
            for (int k = 0; k < count; k++) {
                MenuScreen.equipIds[k] = dataInput.readByte();
                MenuScreen.equipCounts[k] = dataInput.readByte();
            }

            count = dataInput.readByte();
            for (int k = 0; k < count; k++) {
                // Each entry is stored as a short but narrowed to a byte, so values outside
                // -128..127 wrap around.
                MenuScreen.replacedEquipIds[k] = (byte) dataInput.readShort();
            }
            count = dataInput.readByte();
            // Each row carries its own length byte; for example count 2 with row lengths 4 and 1
            // reads 1 + 8 + 1 + 2 = 12 bytes.
            for (int row = 0; row < count; row++) {
                byte rowLength = dataInput.readByte();
                for (int col = 0; col < rowLength; col++) {
                    MenuScreen.equipSlots[row][col] = (byte) dataInput.readShort();
                }
            }

            //人物数据
            byte heroCount = dataInput.readByte();
            // Per hero the layout is one dead-flag byte, a stat count byte, then that many ints.
            for (int hero = 0; hero < heroCount; hero++) {
                BattleScreen.heroDead[hero] = dataInput.readByte();

                byte statCount = dataInput.readByte();
                for (int stat = 0; stat < statCount; stat++) {
                    BattleScreen.heroStats[hero][stat] = dataInput.readInt();
                }
            }
            // Gold is read last, so a truncated record fails here or earlier with an EOFException.
            BattleScreen.gold = dataInput.readInt();

            byteInput.close();
            dataInput.close();
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    public final void saveSms() {
        try {
            ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
            DataOutputStream dataOutput = new DataOutputStream(byteOutput);

            // Writes one byte per element, so the record length equals buffer.length.
            for (int i = 0; i < MenuScreen.buffer.length; i++)
                dataOutput.writeByte(MenuScreen.buffer[i]);

            byte[] data = byteOutput.toByteArray();

            // The boolean result is ignored, so a failed write is visible only through
            // writeRecord's printed output.
            writeRecord(data, "SMS");
            dataOutput.close();
            byteOutput.close();
        } catch (Throwable t) {
            System.out.println(t.getMessage());
        }
    }

    public final void loadSms() {
        try {
            byte[] data = readRecord("SMS");
            if (data == null) {
                return;
            }

            ByteArrayInputStream byteInput = new ByteArrayInputStream(data);

            DataInputStream dataInput = new DataInputStream(byteInput);

            // Reads exactly buffer.length bytes; extra bytes in the record are ignored, and a
            // shorter record throws after a partial fill.
            for (int i = 0; i < MenuScreen.buffer.length; i++) {
                MenuScreen.buffer[i] = dataInput.readByte();
            }
            byteInput.close();
            dataInput.close();
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }
}
