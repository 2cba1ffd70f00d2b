/*
 * Holds an assignment's left and right side text, both starting empty, not null.
 */
package elsano.sysmlv2model.payloads;

public class AssignPayload implements NodePayload{
    public String leftSide = "";
    public String rightSide = "";
}
