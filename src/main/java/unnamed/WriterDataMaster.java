/*
 * Base for writer data items: subclasses supply render, and length is a public field that starts
 * at zero.
 */
package unnamed;

public abstract class WriterDataMaster
{
  private static final String SOURCE_NAME = "writerDataMaster";
  public long length;

  public WriterDataMaster()
  {
    length = 0L;
  }

  public abstract String render();

  public long getLength()
  {
    return length;
  }

  public void setLength(long length)
  {
    this.length = length;
  }
}
