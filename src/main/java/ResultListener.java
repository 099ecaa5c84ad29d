/**
 * Takes the answer of a payment: 1 paid, 0 or 2 failed, with the payment service's message.
 */
public interface ResultListener
{
    /**
     * Only resultCode 1 counts as paid; both 0 and 2 are failures.
     */
    public abstract void onResult(int resultCode, String message);
}
