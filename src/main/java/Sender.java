/**
 * Product item that is never offered in a menu. setSold marks it sent. resetIfFree returns true
 * only once an earlier call has armed it and either the parent reset succeeded or a sale came in;
 * then it re-arms and clears sent.
 */
public final class Sender extends ProductItem
{
	private boolean sent;
	private boolean armed;

	public Sender(int id, String name, String text) {
		super(id, name, text);
	}

	/**
	 * This item is never listed in a menu.
	 */
	public final boolean isOffered() {
		return false;
	}

	protected final synchronized void setSold(byte newSold) {
		super.setSold(newSold);
		this.sent = true;
	}

	final boolean resetIfFree() {
		boolean result = this.armed;
		result &= (super.resetIfFree() || this.sent);
		this.armed = true;
		this.sent = false;
		return result;
	}
}
