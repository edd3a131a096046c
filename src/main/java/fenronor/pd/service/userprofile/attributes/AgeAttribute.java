/*
 * Age attribute that hands its user id and three helper objects straight to BaseAttribute with the
 * flag set to true, adding no state of its own. Its serialization hooks read and write nothing at
 * this class's level.
 */
package fenronor.pd.service.userprofile.attributes;

import fenronor.mobility.internal.PackageWatcher;
import fenronor.mobility.internal.PairedKeyConfigTask;
import fenronor.mobility.internal.ServerAddressesTask;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class AgeAttribute  extends BaseAttribute  implements Serializable {


	private static final long serialVersionUID=1L;
	
    public AgeAttribute(String userId, ServerAddressesTask addressDownloader, PairedKeyConfigTask configurationDownloader, PackageWatcher packageWatcher) {
    	super(userId, addressDownloader, configurationDownloader, packageWatcher, true);
	}
    
    /**
     * Empty because the class declares no instance fields; any field added later must be written
     * here and read back in readObject in the same order.
     */
    private  void writeObject(ObjectOutputStream out) throws IOException{
    }
    
    private void readObject(ObjectInputStream in)throws IOException, ClassNotFoundException{		
    }
   
}
