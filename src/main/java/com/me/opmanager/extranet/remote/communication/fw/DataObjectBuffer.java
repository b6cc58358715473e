/*
 * Keeps a queue that survives restarts. add appends to tail, and once tail reaches maxCacheValue
 * it serializes the whole of tail as file nextFile.dmp. peek loads file firstFile into head only
 * when head is empty, so the order is the files from oldest to newest, then tail. Every change to
 * the two numbers is written to the ID file at once. All public methods are synchronized, so one
 * buffer can be shared by the thread adding data and the thread sending it.
 */
package com.me.opmanager.extranet.remote.communication.fw;

import com.adventnet.me.opmanager.utils.OpManagerLogger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * First-in first-out queue of DataObjects. Up to maxCacheValue of the newest are held in memory, then
 * they go as one batch to a numbered file in dir; the ID file keeps the numbers of the oldest and the
 * next file, so a new buffer on the same folder takes up what was queued.
 */
public class DataObjectBuffer
{
	private File dir = null;
	private int maxCacheValue = 25;
	private File idFile = null;
	private LinkedList<DataObject> head = new LinkedList<DataObject>();	// loaded from the oldest file
	private LinkedList<DataObject> tail = new LinkedList<DataObject>();	// newest, not yet in a file
	/**
	 * Number of the oldest file not yet loaded into head; no file is pending when it equals
	 * nextFile.
	 */
	private long firstFile = 0;
	/**
	 * Number under which the next batch from tail is written.
	 */
	private long nextFile = 0;
	private boolean closed = false;

	public DataObjectBuffer(String dir, int maxCacheValue, String idFileName)
	{
		this.dir = new File(dir);
		this.maxCacheValue = maxCacheValue;
		this.idFile = new File(dir, idFileName);
		// A missing or unreadable ID file falls back to counting the .dmp files present in dir.
		try (DataInputStream in = new DataInputStream(new FileInputStream(this.idFile)))
		{
			this.firstFile = in.readLong();
			this.nextFile = in.readLong();
		}
		catch (IOException ex)
		{
			resetFileCounts();
		}
	}

	public synchronized void add(DataObject dataObject) throws IOException
	{
		this.tail.add(dataObject);
		// Example with maxCacheValue 2: adding A, then B, writes [A, B] to 0.dmp, empties tail and
		// raises nextFile to 1; a following C stays in memory.
		if (this.tail.size() >= this.maxCacheValue)
		{
			store(this.nextFile++, this.tail);
		}
	}

	/**
	 * The oldest object, left in the queue; null when it is empty or closed.
	 */
	public synchronized DataObject peek() throws Exception
	{
		if (this.closed)
		{
			return null;
		}
		// Numbers with no file behind them, such as after resetFileCounts, are skipped.
		while (this.head.isEmpty() && this.firstFile < this.nextFile)
		{
			// A file is deleted and the counts saved only after its whole batch is in head.
			File file = dataFile(this.firstFile++);
			if (file.exists())
			{
				try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file)))
				{
					this.head.addAll((List<DataObject>) in.readObject());
				}
				file.delete();
			}
			saveCounts();
		}
		// head always holds older objects than tail, so it is served first; tail is used only when
		// no file is left.
		return this.head.isEmpty() ? this.tail.peek() : this.head.peek();
	}

	/**
	 * Takes the oldest object off the queue; null when it is empty or closed.
	 */
	public synchronized DataObject poll() throws Exception
	{
		// peek has already loaded the next file if one is needed, so removing from whichever list
		// is non-empty takes exactly the object returned.
		DataObject dataObject = peek();
		if (dataObject != null)
		{
			(this.head.isEmpty() ? this.tail : this.head).remove();
		}
		return dataObject;
	}

	/**
	 * Writes what is held in memory to files: the loaded batch before the others, the newest after.
	 */
	public synchronized void close()
	{
		try
		{
			if (!this.head.isEmpty())
			{
				// The batch goes back under the number just before firstFile, which is the number
				// it was read from, so the next peek loads it first again.
				store(--this.firstFile, this.head);
			}
			if (!this.tail.isEmpty())
			{
				store(this.nextFile++, this.tail);
			}
		}
		catch (IOException ex)
		{
			OpManagerLogger.DISTERR.fail("Exception while storing the buffer in " + this.dir, ex);
		}
		// This is set even when storing failed; after it, peek and poll return null.
		this.closed = true;
	}

	/**
	 * Recomputes the file numbers from the files present in the folder.
	 */
	public synchronized void resetFileCounts()
	{
		long first = Long.MAX_VALUE;
		long last = Long.MIN_VALUE;
		String[] names = this.dir.list();
		for (String name : names == null ? new String[0] : names)
		{
			// Only names such as 12.dmp or -3.dmp count, so the ID file (DataID.dmp in the test)
			// is not taken for a batch.
			if (name.matches("-?\\d+\\.dmp"))
			{
				long number = Long.parseLong(name.substring(0, name.length() - 4));
				first = Math.min(first, number);
				last = Math.max(last, number);
			}
		}
		// With no batch files, first stays above last and both numbers become 0. With 3.dmp and
		// 5.dmp, firstFile is 3 and nextFile is 6, and peek skips the missing 4.
		this.firstFile = last < first ? 0 : first;
		this.nextFile = last < first ? 0 : last + 1;
		try
		{
			saveCounts();
		}
		catch (IOException ex)
		{
			OpManagerLogger.DISTERR.fail("Exception while saving the counts in " + this.idFile, ex);
		}
	}

	private File dataFile(long number)
	{
		return new File(this.dir, number + ".dmp");
	}

	private void store(long number, List<DataObject> objects) throws IOException
	{
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(dataFile(number))))
		{
			out.writeObject(new ArrayList<DataObject>(objects));
		}
		// The list is emptied only after the file is complete; if writing throws, the objects stay
		// in memory.
		objects.clear();
		saveCounts();
	}

	private void saveCounts() throws IOException
	{
		// The two longs are written as firstFile then nextFile, the order in which the constructor
		// reads them.
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(this.idFile)))
		{
			out.writeLong(this.firstFile);
			out.writeLong(this.nextFile);
		}
	}
}
