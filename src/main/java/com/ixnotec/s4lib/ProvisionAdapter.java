/*
 * No-op IS4Listener that silently discards every provisioning error and message.
 */
package com.ixnotec.s4lib;

class ProvisionAdapter implements IS4Listener
{
public void provisionError(String str, Exception e)
{
}

public void provisionMessage(String str)
{
}

}
