/*
 * Part of the backend stand-in (see Backend): the calls for buying, paying, selling, orders, deals and giving trees away.
 */
package backend;

class TradeRoutes {
    private final Backend backend;

    TradeRoutes(Backend backend) {
        this.backend = backend;
    }
}
