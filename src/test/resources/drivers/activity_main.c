/* Runs the generated activity function Run; prints the result its branch set and returns Run's code. */
#include <stdio.h>
#include "out_Run_act.h"
#include "out_Run_act.c"

int main(void) {
    int rc = Run();
    printf("%d", result);
    return rc;
}
