/**
 * Buys one effect for player 0 when their money covers the cost: effectType picks which player
 * state changes, then the cost is deducted and true returned; otherwise nothing changes and false
 * is returned.
 */
public final class PurchaseEffect {
    int cost;
    String label;
    String note;
    int effectType;
    public final boolean apply() {
        // Money equal to the cost is enough, so 100 against a cost of 100 succeeds and leaves 0.
        if (MahjongTable.players[0].money >= this.cost) {
            // A type outside 0 to 4 changes no state, yet the cost is still deducted.
            switch (this.effectType) {
            case 0:
                MahjongTable.players[1].rage = 0;
                break;
            case 1:
                MahjongTable.players[0].moneyShield = true;
                break;
            case 2:
                MahjongTable.players[0].moraleShield = true;
                break;
            case 3:
                MahjongTable.players[0].doubleReward = true;
                break;
            case 4:
                MahjongTable.players[0].rage = 20;
            }

            MahjongTable.players[0].money -= this.cost;
            System.out.println("玩家剩余钱:" + MahjongTable.players[0].money);
            return true;
        } else {
            return false;
        }
    }
}
