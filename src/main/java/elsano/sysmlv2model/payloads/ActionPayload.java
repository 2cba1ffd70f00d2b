/*
 * Public, mutable content of an action node, held as a NodePayload.
 */
package elsano.sysmlv2model.payloads;

import java.util.ArrayList;
import java.util.List;

import elsano.sysmlv2model.SysmlV2ActivityDef;

public final class ActionPayload implements NodePayload{
    public String type = null;
    /**
     * Starts as an empty list, not null.
     */
    public List<SysmlV2ActivityDef> activity = new ArrayList<SysmlV2ActivityDef>();
}
