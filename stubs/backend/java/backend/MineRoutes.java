/*
 * Part of the backend stand-in (see Backend): the calls for the Me tab's screens: profile, green energy, invites, user management, messages.
 */
package backend;

class MineRoutes {
    private final Backend backend;

    MineRoutes(Backend backend) {
        this.backend = backend;
    }
}
