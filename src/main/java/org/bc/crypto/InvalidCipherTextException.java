package org.bc.crypto;

/**
 * Checked exception; a handler for CryptoException also catches this one.
 */
public class InvalidCipherTextException
    extends CryptoException
{
    /**
     * base constructor.
     */
    public InvalidCipherTextException()
    {
    }

    /**
     * create a InvalidCipherTextException with the given message.
     *
     * @param message the message to be carried with the exception.
     */
    public InvalidCipherTextException(String message)
    {
        super(message);
    }
}
