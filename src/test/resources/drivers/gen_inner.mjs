// Drives the machine generated from models/gen_inner.xml; argument: the generated file; the action
// code works on the global n; exit status 1 unless the inner transition wins.
const mod = await import("./" + process.argv[2]);
const { Machine, Events } = mod.default ?? mod;
globalThis.n = 0;
const m = new Machine();
m.initialize();
m.processEvent(Events.ev);
if (n !== 1 || !m.isInB()) {
    console.log("failed: n = " + n);
    process.exit(1);
}
