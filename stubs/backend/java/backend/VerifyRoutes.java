/*
 * Part of the backend stand-in (see Backend): the calls for uploads, personal and company verification, agent applications.
 */
package backend;

class VerifyRoutes {
    private final Backend backend;

    VerifyRoutes(Backend backend) {
        this.backend = backend;
    }
}
