/*
 * Stand-in for the deep-link service's parameter keys (not served here). Only the key the view
 * model reads is declared.
 */
package e6;

public enum t_2 {
    Clicked_Branch_Link("+clicked_branch_link");

    private final String key;

    t_2(String key) {
        this.key = key;
    }

    /** The key under which the service puts this parameter. */
    public String b() {
        return key;
    }
}
