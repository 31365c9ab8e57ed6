/*
 * Reads serialized Message objects from one input stream on its own thread and sorts them into two
 * queues, one for method answers and one for method calls. Each queue has a semaphore whose
 * permits count the queued messages, so a thread in waitForAnAnswer blocks until a message of its
 * kind arrives. When the stream ends or fails, run releases one extra permit per queue. A waiter
 * that then finds its queue empty throws NetworkException and passes the permit on, so every later
 * waiter fails the same way. Only classes whose names match PROTOCOL_CLASSES are deserialized.
 */
package ca.ralbezo.bataillenavale.network;

import ca.ralbezo.bataillenavale.util.log.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Semaphore;

public class NetworkListening implements Runnable {
    /**
     * The classes a message may hold: the game's own and the Java types they are made of.
     */
    protected static final String PROTOCOL_CLASSES = "(\\[+L)?(ca\\.ralbezo\\.bataillenavale\\..*"
            + "|java\\.lang\\.(Boolean|Enum|Integer|Number)|java\\.util\\.(ArrayList|HashMap|LinkedList));?";

    protected InputStream inputStream;
    protected Semaphore isMessages_FUNCTION_ANSWER_Received;
    protected Semaphore isMessages_METHODE_CALL_Received;
    protected Queue<Message> messages_FUNCTION_ANSWER_Received;
    protected Queue<Message> messages_METHODE_CALL_Received;

    public NetworkListening(InputStream inputStream) {
        this.inputStream=inputStream;
        isMessages_FUNCTION_ANSWER_Received = new Semaphore(0);
        isMessages_METHODE_CALL_Received= new Semaphore(0);
        // Filled by the listening thread while the waiting threads take from them
        messages_FUNCTION_ANSWER_Received = new ConcurrentLinkedQueue<>();
        messages_METHODE_CALL_Received = new ConcurrentLinkedQueue<>();
    }

    /**
     * The message is queued before the permit is released, so a woken waiter finds a message to
     * take. The reverse order could let next() poll an empty queue and report a closed connection.
     * Messages of any other type are dropped.
     */
    protected void addAnswer(Message message){
        switch (message.type){
            case METHOD_ANSWER:
                messages_FUNCTION_ANSWER_Received.add(message);
                isMessages_FUNCTION_ANSWER_Received.release();
                break;
            case METHOD_CALL:
            	messages_METHODE_CALL_Received.add(message);
            	isMessages_METHODE_CALL_Received.release();
            default:
                break;
        }
    }

    @Override
    public void run() {
        try {
	        Message messageReceive;
	        ObjectInputStream inStreamServer;
            // A class outside the protocol is refused before any of its code runs
            inStreamServer = new ObjectInputStream(inputStream) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!desc.getName().matches(PROTOCOL_CLASSES)) {
                        throw new InvalidClassException(desc.getName(), "not part of the game protocol");
                    }
                    return super.resolveClass(desc);
                }
            };
            Log.v("Waintig for message from network");
            // Reading stops on a null object or when readObject throws, for example an
            // EOFException once the peer closes. Both end in the releases below.
            while ( (messageReceive = (Message) inStreamServer.readObject()) != null){
            	Log.v("Message received : "+messageReceive);
                addAnswer(messageReceive);
            }
        }
        catch (IOException e) {
            Log.e(getClass().getSimpleName(), "Error in socket writing" ,e);
        }
        catch (ClassNotFoundException e) {
	          Log.e(getClass().getSimpleName(), "Error in casting to 'message' type", e);
	    }
        // The connection is over: every waiter is woken to learn it
        isMessages_FUNCTION_ANSWER_Received.release();
        isMessages_METHODE_CALL_Received.release();
    }

    /**
     * Blocks until a message of the given kind is queued and returns it. An interrupt while
     * waiting, or a type other than METHOD_ANSWER or METHOD_CALL, gives null.
     */
    public Message waitForAnAnswer(Message.Type t) throws NetworkException {
        try {
            switch (t) {
 
            case METHOD_ANSWER:
                Log.v("Waiting for a 'method answer message'");
                isMessages_FUNCTION_ANSWER_Received.acquire();
                return next(messages_FUNCTION_ANSWER_Received, isMessages_FUNCTION_ANSWER_Received);
            case METHOD_CALL:
                Log.v("Waiting for a 'method called'");
                isMessages_METHODE_CALL_Received.acquire();
                return next(messages_METHODE_CALL_Received, isMessages_METHODE_CALL_Received);
            default:
                break;
            }
        }
        catch (InterruptedException e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * An empty queue after a permit means the connection is over; the permit is handed on to the
     * next waiter.
     */
    private Message next(Queue<Message> messages, Semaphore isMessageReceived) throws NetworkException {
        Message message = messages.poll();
        if (message == null) {
            isMessageReceived.release();
            throw new NetworkException("Connection closed");
        }
        return message;
    }
}
