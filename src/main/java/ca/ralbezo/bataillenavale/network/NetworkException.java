/*
 * Checked exception for failed network exchanges, created only inside this package.
 */
package ca.ralbezo.bataillenavale.network;

public class NetworkException extends Exception
{

    private static final long serialVersionUID = 1L;

    NetworkException(String strMessage)
    {
        super(strMessage);
    }
}
