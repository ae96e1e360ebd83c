/*
 * Pairs a RandomAccessFile with its FileLock and an open flag. The flag starts false whatever is
 * passed in and changes only through setOpen. Nothing here closes the file or releases the lock.
 */
package unnamed;

import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

public final class WriterFileData
{
  private static final String SOURCE_NAME = "writerFileData";
  private RandomAccessFile file;
  private FileLock lock;
  private boolean open;

  public WriterFileData(RandomAccessFile file, FileLock lock)
  {
    this.file = file;
    this.lock = lock;
    open = false;
  }

  public RandomAccessFile getFile()
  {
    return file;
  }

  public FileLock getLock()
  {
    return lock;
  }

  public boolean isOpen()
  {
    return open;
  }

  public void setFile(RandomAccessFile file)
  {
    this.file = file;
  }

  public void setLock(FileLock lock)
  {
    this.lock = lock;
  }

  public void setOpen(boolean open)
  {
    this.open = open;
  }
}
