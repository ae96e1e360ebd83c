/*
 * Text chunk for the writer: render returns everything appended so far, and this class never
 * updates the inherited length.
 */
package unnamed;

public final class WriterDataBlock extends WriterDataMaster
{
  private static final String SOURCE_NAME = "writerDataBlock";
  private StringBuffer buffer;

  public WriterDataBlock(String value)
  {
    buffer = new StringBuffer(value);
  }

  public WriterDataBlock()
  {
    buffer = new StringBuffer();
  }

  public String render()
  {
    return buffer.toString();
  }

  public void append(String value)
  {
    buffer.append(value);
  }
}
