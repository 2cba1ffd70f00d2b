package elsano.sysmlv2model;

/**
 * An action definition, or an action body the builder collects like one (loop bodies, if
 * branches, the called action of a state or transition action). It is generated as a struct
 * "<name>Def"; an else-if branch also carries its translated guard.
 */
public class SysmlV2ActivityDef extends SysmlV2Activity {
    public boolean hasBody = false;
    /**
     * Stays null for a definition that carries no translated guard.
     */
    public String guard = null;

    /**
     * An unnamed definition gets the empty name, so name lookups in the scope stack can compare
     * against it; the builder names it later where it has a name.
     */
    public SysmlV2ActivityDef() {
        this.name = "";
    }

    public SysmlV2ActivityDef(String name, boolean hasBody, SysmlV2Part part) {
        this.name = name;
        this.hasBody = hasBody;
        this.belongsToPart = part;
    }

    /**
     * Returns null for any other element, including a SysmlV2ActivityUse, where a cast would
     * throw.
     */
    public static SysmlV2ActivityDef asSysmlV2ActivityDef(SysmlV2Element e) {
        if(e instanceof SysmlV2ActivityDef)
            return (SysmlV2ActivityDef)e;
        else
            return null;
    }
}
