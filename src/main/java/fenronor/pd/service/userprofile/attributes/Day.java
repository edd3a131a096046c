/*
 * Accumulates a running total and a sample count for one day and serializes both in a fixed order:
 * the double total first, then the int count.
 */
package fenronor.pd.service.userprofile.attributes;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Day implements Serializable {

    
	private static final long serialVersionUID = 1L;
	
	double total = 0;
    int sampleCount = 0;
    
    
    /**
     * readObject must read the values in this same order.
     */
    private  void writeObject(ObjectOutputStream out) throws IOException{
    	out.writeDouble(total);
    	out.writeInt(sampleCount);
    	
    }
    
    private void readObject(ObjectInputStream in)throws IOException, ClassNotFoundException{    	
    	total=in.readDouble();
    	sampleCount=in.readInt();
    }
   
}
