/*
 * Forwards calls on an interface to a peer over a stream and runs the peer's calls on a local
 * controller. A proxy from newInstance sends each call as a METHOD_CALL Message and blocks until
 * NetworkListening yields a METHOD_ANSWER. Meanwhile a CatchMethodsCall thread takes incoming
 * METHOD_CALL messages, invokes the same-named method on the controller by reflection and sends
 * the result back. Both directions write to one ObjectOutputStream through the synchronized
 * sendMessage.
 */
package ca.ralbezo.bataillenavale.network;

import ca.ralbezo.bataillenavale.util.log.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class NetworkController implements InvocationHandler, Serializable
{

    private static final long serialVersionUID = -5250706430148226820L;

    /**
     * The proxy implements only interfaceClass and routes every call on it to
     * networkController.invoke.
     */
    public static Object newInstance(NetworkController networkController, Class<?> interfaceClass)
    {
        Class[] interf = { interfaceClass };

        return Proxy.newProxyInstance(NetworkController.class.getClassLoader(), interf, networkController);
    }

    protected CatchMethodsCall catchMethodeCall;

    protected NetworkInterface controller;

    protected InputStream inputStream;

    protected Class<?> interfaceClass;

    /**
     * Keyed by method name only, so overloaded names keep one parameter list, the last one that
     * getMethods returns.
     */
    protected Map<String, Class<?>[]> listParamsByMethod;

    protected ObjectOutputStream out;

    protected NetworkListening networkListening;

    /**
     * Set once this side closes the connection, so its end is not taken for the opponent leaving.
     */
    protected volatile boolean closed = false;

    public NetworkController(NetworkInterface controller, Class<?> interfaceClass, InputStream inputStream, OutputStream outputStream)
            throws IOException
    {
        this.controller = controller;
        this.interfaceClass = interfaceClass;
        this.inputStream = inputStream;
        this.networkListening = new NetworkListening(inputStream);

        Thread networkListeningThread = new Thread(networkListening);
        networkListeningThread.setName(Thread.currentThread().getName() + " -> Network listening");
        networkListeningThread.start();

        this.out = new ObjectOutputStream(outputStream);

        this.listParamsByMethod = new HashMap<String, Class<?>[]>();
        for (Method m : interfaceClass.getMethods())
        {
            listParamsByMethod.put(m.getName(), m.getParameterTypes());
        }

        // Started last: the calls it answers need the stream and the parameter lists above
        this.catchMethodeCall = new CatchMethodsCall();
        Thread catchMethodeCallThread = new Thread(catchMethodeCall);
        catchMethodeCallThread.setName(Thread.currentThread().getName() + " -> CatchMethodeCall");
        catchMethodeCallThread.start();
    }

    @Override
    public void finalize()
    {
        // Set before closing, so the flag is already visible, through volatile, when the resulting
        // read failure reaches CatchMethodsCall.
        closed = true;
        try
        {
            out.close();
            inputStream.close();
        }
        catch (IOException e)
        {
            Log.e("Error on closing the connection", e);
        }
    }

    /**
     * Blocks the calling thread until the peer answers. A NetworkException while waiting is
     * reported through connectionClose(false), and the call returns null. An IOException from
     * sending is not caught here and leaves through the proxy.
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] params) throws Throwable, NetworkException
    {

        Queue<Object> paramsQ = new LinkedList<Object>();
        // A proxied method without parameters receives a null array
        if (params != null)
        {
            for (int i = 0; i < params.length; i++)
            {
                paramsQ.add(params[i]);
            }
        }

        Object answer;
        try
        {
            Message message = Message.createMethodeCall(method.getName(), paramsQ);
            Log.v("Send method called : " + message);
            sendMessage(message);

            Message messageReceived = networkListening.waitForAnAnswer(Message.Type.METHOD_ANSWER);
            answer = messageReceived.answer;
        }
        catch (NetworkException e)
        {
            Log.e("Problem to join opponent");
            this.controller.connectionClose(false);
            answer = null;
        }
        return answer;
    }

    /**
     * Synchronized because the proxy's callers and the CatchMethodsCall thread both write to out;
     * flush sends each message to the peer at once.
     */
    protected synchronized void sendMessage(Message message) throws IOException
    {
        this.out.writeObject(message);
        this.out.flush();
    }

    public class CatchMethodsCall implements Runnable
    {

        @Override
        public void run()
        {
            while (true)
            {
                try
                {
                    Message message = networkListening.waitForAnAnswer(Message.Type.METHOD_CALL);
                    Log.v("A new methode call for us : " + message);

                    // A name absent from interfaceClass is logged and dropped without any answer.
                    if (listParamsByMethod.get(message.methodeName) != null)
                    {

                        // A call that fails is still answered, with null, so the caller does not wait forever
                        Object answer = null;
                        try
                        {
                            // The method is looked up on the controller's class with the
                            // interface's parameter types, so the controller must have a public
                            // method with that signature; the queue's order gives the argument
                            // order.
                            answer = controller.getClass()
                                    .getMethod(message.methodeName, listParamsByMethod.get(message.methodeName))
                                    .invoke(controller, message.params.toArray());
                        }
                        catch (IllegalArgumentException e)
                        {
                            Log.e("Error on java reflect called and sending answer", e);
                        }
                        catch (IllegalAccessException e)
                        {
                            Log.e("Error on java reflect called and sending answer", e);

                        }
                        catch (InvocationTargetException e)
                        {
                            Log.e("Error on java reflect called and sending answer", e);

                        }
                        catch (NoSuchMethodException e)
                        {
                            Log.e("Error on java reflect called and sending answer", e);
                        }
                        try
                        {
                            Message messageToSend = Message.createFunctionAnswer(message.methodeName, answer);
                            Log.v("Send method answer :" + messageToSend);
                            sendMessage(messageToSend);
                        }
                        catch (IOException e)
                        {
                            Log.e("Error on java reflect called and sending answer", e);
                        }
                    }
                    else
                    {
                        Log.e("method unknow : " + message.methodeName);
                        continue;
                    }
                }
                catch (NetworkException e)
                {
                    Log.e("Error on receiving message from socket", e);
                    // Any receive failure ends the thread; connectionClose() is called only when
                    // this side has not closed.
                    if (!closed)
                    {
                        controller.connectionClose();
                    }
                    return;
                }
            }
        }
    }

}
