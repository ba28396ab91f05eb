package unnamed;

/** Receives the trigger text of each binary SMS the BinarySMSListener gets. */
public interface BinarySmsTriggerListener {

    /**
     * @return true when the trigger was handled (the SMS is then kept from other receivers)
     */
    boolean onTriggerReceived(String trigger);
}
