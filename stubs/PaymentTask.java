/**
 * A stand-in for the phone's billing service, which can't be had here. It always answers unpaid:
 * the shop gets result 0 and shows its failure message ("发送失败!"). Only a test's own call to
 * answerPaidForTests makes it answer paid (result 1); no code of the game calls it.
 */
final class PaymentTask implements Runnable
{
    private static boolean answerPaid;

    private PurchaseScreen screen;

    PaymentTask(PurchaseScreen shop)
    {
        this.screen = shop;
    }

    /**
     * For tests only.
     */
    static void answerPaidForTests(boolean paid)
    {
        answerPaid = paid;
    }

    /**
     * Answers, then lets the shop take keys again: it was set busy before this thread started.
     */
    public void run()
    {
        if (answerPaid) {
            screen.onResult(1, null);
        } else {
            // "计费服务不可用": the billing service is not available.
            screen.onResult(0, "\u8ba1\u8d39\u670d\u52a1\u4e0d\u53ef\u7528");
        }
        screen.setBusy(false);
    }
}
