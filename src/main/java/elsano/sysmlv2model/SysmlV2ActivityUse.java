package elsano.sysmlv2model;

/**
 * A usage of an action definition: an activity typed by a definition, with its own parameter
 * bindings. It is a sibling of SysmlV2ActivityDef, so a usage is never taken for a definition.
 */
public class SysmlV2ActivityUse extends SysmlV2Activity {
}
