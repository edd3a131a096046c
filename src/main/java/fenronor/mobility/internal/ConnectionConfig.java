package fenronor.mobility.internal;

public final class ConnectionConfig {

  private static int charOffset = 0x91;

  final String host;

  final String path;
  private final int timeoutMs = 90000;

  public ConnectionConfig(String host, String path) {
	  this.host = host;
	  this.path = path;
  }

  static String decodeString(int length, int rotate, String value, int shift, boolean flag) {
	    char[] chars = value.toCharArray();
	    char[] tmp = new char[length];
	    
	    for (int i=0; i<length; i++) {
	        // base decode
	        tmp[i] = (char) (chars[i] + shift); 
	        tmp[i] = (char) (tmp[i] - charOffset);
	    }

	    if (rotate > 0) {
	        char[] temp2 = new char[length];
	        System.arraycopy(tmp, 0, temp2, 0, length);
	        System.arraycopy(temp2, 0, tmp, length-rotate, rotate);
	        System.arraycopy(temp2, rotate, tmp, 0, length - rotate);
	    }

	    if (flag) {
	        char[] tmp2 = new char[length];
		    for (int i=0; i<length; i++) {
		        tmp2[i] = tmp[length - i - 1];
		    }
		    
		    tmp = tmp2;
	    }

	    String out = new String(tmp);

	    return out;
	}
}
