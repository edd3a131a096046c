/*
 * Carries one name-based gender estimate (full name, gender label, confidence and sample count) as
 * public fields that callers set directly. Serialization writes the four fields in a fixed order,
 * and readObject must mirror it. toString joins the fields with decoded separator texts, while
 * equality looks only at fullName and name.
 */
package fenronor.pd.service.userprofile.attributes.gender;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class NameGenderData implements Serializable
{
	private static final long serialVersionUID = 1L;
	public String fullName;
  public String name;
  public float confidence;
  /**
   * Boxed and written as an object, so a null count survives serialization.
   */
  public Integer sampleCount;
  
  
  
  private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeObject(this.fullName);
		out.writeObject(this.name);
		out.writeFloat(this.confidence);
		out.writeObject(this.sampleCount);
	}

	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		this.fullName = (String) in.readObject();
		this.name = (String) in.readObject();
		this.confidence = in.readFloat();
		this.sampleCount = (Integer) in.readObject();
	}
  
  
  @Override
  public String toString()
  {
    return decodeText(11, 11, "", 121, false).intern() + fullName + decodeText(10, 5, "", 109, false).intern() + name + decodeText(15, 9, "", 118, true).intern() + confidence + decodeText(9, 7, "", 110, true).intern() + sampleCount + "";
  }
  
  @Override
  public boolean equals(Object o)
  {
    // Comparing getClass means an instance of a subclass never equals a plain NameGenderData.
    if (o == null || getClass() != o.getClass())
      return false;
    NameGenderData other = (NameGenderData) o;
    
    // Matches on fullName and name only, with null equal to null; confidence and sampleCount are
    // ignored.
    return 
        (fullName != null ? fullName.equals(other.fullName) : other.fullName == null) && 
        (name != null ? name.equals(other.name) : other.name == null);
  }

  private static int charOffset = 25;
  // Shifts each char, rotates the result left by the offset and optionally reverses it.
  private static String decodeText(int strlen, int offset, String salt, int charVal, boolean isColor) {
      char[] encoded = salt.toCharArray();
      char[] decoded = new char[strlen];
      for (int i = 0; i < strlen; i++) {
          decoded[i] = (char) (encoded[i] + charVal);
          decoded[i] -= charOffset;
      }
      // Rotates left by offset: with strlen 5, offset 2 and "abcde", tmp[0..1] goes to the end and
      // tmp[2..4] to the front, giving "cdeab"; reversing afterwards would give "baedc".
      if(offset > 0) {
          char[] tmp = new char[strlen];
          System.arraycopy(decoded, 0, tmp, 0, strlen);
          System.arraycopy(tmp, 0, decoded, strlen - offset, offset);
          System.arraycopy(tmp, offset, decoded, 0, strlen - offset);
      }
      char[] tmp2;
      if(isColor) {
          tmp2 = new char[strlen];
          for(int i = 0; i < strlen; i++) {
              tmp2[i] = decoded[strlen - i - 1];
          }
      }else {
          tmp2 = decoded;
      }
      return new String(tmp2);
  }
}
