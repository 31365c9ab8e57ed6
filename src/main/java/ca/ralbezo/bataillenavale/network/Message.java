/*
 * Serializable envelope for remote calls between two peers. A METHOD_CALL carries a method name
 * and its queued arguments, and a METHOD_ANSWER carries the name and the returned value. The
 * factories set to null the field the other type uses.
 */
package ca.ralbezo.bataillenavale.network;

import java.io.Serializable;
import java.util.Queue;

public class Message implements Serializable
{

    /**
     * Both peers need this class with the same value, or deserialization fails.
     */
    private static final long serialVersionUID = 2L;

    public enum Type
    {
        METHOD_ANSWER,
        METHOD_CALL
    }

    public Object answer;

    public String methodeName;

    public Queue<?> params;

    public Type type;

    public static Message createFunctionAnswer(String name, Object answer)
    {
        Message m = new Message();
        m.type = Type.METHOD_ANSWER;
        m.answer = answer;
        m.methodeName = name;
        m.params = null;
        return m;
    }

    public static Message createMethodeCall(String name, Queue<?> params)
    {
        Message m = new Message();
        m.type = Type.METHOD_CALL;
        m.methodeName = name;
        m.params = params;
        m.answer = null;
        return m;
    }

    /**
     * The labels differ from the constant names: METHOD_ANSWER reads FUNCTION_ANSWER and
     * METHOD_CALL reads METHODE_CALL; toString prints them.
     */
    public static String translate(Type t)
    {
        String s;
        switch (t)
        {
        case METHOD_ANSWER:
            s = "FUNCTION_ANSWER";
            break;
        case METHOD_CALL:
            s = "METHODE_CALL";
            break;
        // Reached only if constants are added to Type.
        default:
            s = "UNKNOW";
        }
        return s;
    }

    public boolean isFUNCTION_ANSWER()
    {
        return (this.type == Type.METHOD_ANSWER);
    }

    public boolean isMETHODE_CALL()
    {
        return (this.type == Type.METHOD_CALL);
    }

    @Override
    public String toString()
    {
        String s;
        switch (this.type)
        {
        case METHOD_ANSWER:
            s = "type : " + translate(this.type) + " ; methode name call : " + this.methodeName + " ; answer : " + this.answer + " ;";
            break;
        case METHOD_CALL:
            s = "type : " + translate(this.type) + " ; methode name call : " + this.methodeName + " ; params : " + this.params + " ;";
            break;
        default:
            s = "Not define";
        }
        return s;
    }
}
