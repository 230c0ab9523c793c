/*
 * Part of the backend stand-in (see Backend): the calls for register, passwords, settings, trade password, Alipay and phone changes (issue: account and settings).
 */
package backend;

class AccountRoutes {
    private final Backend backend;

    AccountRoutes(Backend backend) {
        this.backend = backend;
    }
}
