/*
 * Serializes a method name and its arguments with Java serialization and logs the raw bytes,
 * decoded as text, at error level.
 */
package ca.ralbezo.bataillenavale.util.log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class LogAction {

  public static void logMethod(String method,Serializable...objects){
	  
    
    
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    try {
      ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);
      objectOutputStream.writeObject(method);
      for (Serializable object: objects){
        objectOutputStream.writeObject(object);
      }
      Log.e("LogAction",outputStream.toString());
    } catch (IOException e) {
      // An argument that cannot be serialized raises NotSerializableException, which is an
      // IOException, so nothing is logged and only the stack trace prints.
      e.printStackTrace();
    }
  }
}
