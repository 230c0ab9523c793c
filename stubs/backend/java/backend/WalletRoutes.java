/*
 * Part of the backend stand-in (see Backend): the calls for balance, recharge, withdrawals and bank cards.
 */
package backend;

class WalletRoutes {
    private final Backend backend;

    WalletRoutes(Backend backend) {
        this.backend = backend;
    }
}
