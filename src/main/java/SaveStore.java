/*
 * Persists game state in MIDP record stores. save and load open a named store, let a StateStore
 * write or read one record through a data stream, and close the store again, printing rather than
 * rethrowing any failure. Both treat record numbers below 1 as 1. The instance methods report
 * record counts and sizes through the shared recordCount field, which reads 0 when the store or
 * record is missing.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * 记录存储操作
 */
public class SaveStore
{
	private String saveName = "saveData";
	private int recordCount = 0;
	
	public final void setSaveName(String name)
	{
		saveName = name;
		// Refreshes recordCount for the new name.
		getRecordCount(saveName);
	}
	/**
	 * 保存记录到指定名称的存储中
	 * @param storeName 存储名称
	 * @param storeValue 要保存的存储值
	 * @param index 记录编号，小于1时按1处理
	 */
	public static void save(String storeName, StateStore storeValue, int index)
	{
		if (index < 1)
		{
			index = 1;
		}
		RecordStore record = null;
		try
		{
			// 打开或创建记录存储
			record = RecordStore.openRecordStore(storeName, true);
			// 创建存储流
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			DataOutputStream dataStream = new DataOutputStream(byteStream);
			
			// The StateStore decides the record's bytes; storeName and index are passed through to
			// it.
			storeValue.write(storeName, dataStream, index);
			byte[] rawData = byteStream.toByteArray();
			
			// If the store does not hold record index yet, a new record is appended under the next
			// free ID.
			if (record.getNumRecords() >= index)
				record.setRecord(index, rawData, 0, rawData.length);
			else
				record.addRecord(rawData, 0, rawData.length);
			
			dataStream.close();
			byteStream.close();
			record.closeRecordStore();
		}
		catch (Exception ex)
		{
			// Failures are only printed, and the caller is not told; the store is still closed.
			ex.printStackTrace();
			closeStore(record);
		}
	}
	public static void load(String storeName, StateStore storeValue, int index)
	{
		if (index < 1)
		{
			index = 1;
		}
		RecordStore record = null;
		try
		{
			// A missing store is not created here; it throws, so read is skipped and only the
			// trace is printed.
			record = RecordStore.openRecordStore(storeName, false);
			byte[] recordData = record.getRecord(index);
			
			ByteArrayInputStream byteStream = new ByteArrayInputStream(recordData);
			DataInputStream dataStream = new DataInputStream(byteStream);
			
			storeValue.read(storeName, dataStream, index);
			
			dataStream.close();
			byteStream.close();
			record.closeRecordStore();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			closeStore(record);
		}
	}
	private static void closeStore(RecordStore record)
	{
		try
		{
			record.closeRecordStore();
		}
		catch (Exception ex)
		{
			// Nothing was opened, or the store is already closed.
		}
	}
	public final int getRecordCount(String storeName)
	{
		try
		{
			RecordStore record = RecordStore.openRecordStore(storeName, false);
			recordCount = record.getNumRecords();
			record.closeRecordStore();
		}
		catch (Exception ex)
		{
			recordCount = 0;
		}
		return recordCount;
	}
	public final int getRecordSize(String storeName, int index)
	{
		try
		{
			RecordStore record = RecordStore.openRecordStore(storeName, false);
			record.getRecord(index);
			// Shares recordCount, so after this call the field holds a size, not a count.
			recordCount = record.getRecordSize(index);
			record.closeRecordStore();
		}
		catch (Exception ex)
		{
			recordCount = 0;
		}
		return recordCount;
	}
	static void deleteStore(String storeName)
	{
		try
		{
			// Opening without create makes a missing store throw and skip the delete; the store is
			// closed first because an open store cannot be deleted.
			RecordStore record = RecordStore.openRecordStore(storeName, false);
			record.closeRecordStore();
			RecordStore.deleteRecordStore(storeName);
		}
		catch (Exception ex)
		{
		}
	}
}
