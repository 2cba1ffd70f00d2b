// Drives the machine generated from models/gen_machine_rust.xml as TestMachine.rs (crate name
// test_machine); exit status = number of failed checks.
#[path = "TestMachine.rs"]
mod test_machine;
use test_machine::*;

pub static mut X: i32 = 0;
pub static mut ENT: i32 = 0;
pub static mut EXT: i32 = 0;
pub static mut W: i32 = 0;
pub static mut P: i32 = 0;
pub static mut A: i32 = 0;
pub static mut B: i32 = 0;
static mut FAILS: i32 = 0;

fn check(ok: bool, what: &str) {
    if !ok {
        println!("failed: {}", what);
        unsafe { FAILS += 1; }
    }
}

fn main() {
    let mut m = TestMachine::new();
    m.initialize();
    unsafe {
        check(m.is_in_run() && ENT == 1, "initial state");
        check(m.process_event(Events::evPause) == 1 && m.is_in_wait() && W == 1, "evPause");
        X = 0;
        check(m.process_event(Events::evResume) == 0 && m.is_in_wait(), "guard false");
        X = 10;
        check(m.process_event(Events::evGo) == 1, "evGo consumed");
        check(m.is_in_par() && m.is_in_a1() && m.is_in_b1() && EXT == 1 && P == 1 && X == 0, "choice into the regions");
        m.process_event(Events::evA);
        m.process_event(Events::evB);
        check(A == 1 && B == 1 && m.is_in_par(), "region events");
        m.process_event(Events::evBack);
        check(m.is_in_wait() && ENT == 2 && W == 2, "history");
        X = 3;
        m.process_event(Events::evResume);
        check(m.is_in_run() && X == 2, "guard true");
        m.process_event(Events::evGo);
        check(m.is_in_wait() && EXT == 2 && ENT == 3 && W == 3, "choice else");
        check(m.get_innermost_active_state() == States::Wait, "innermost state");
        std::process::exit(FAILS);
    }
}
