/**
 * Exposes one integer constant, 15, to any code that names or implements this interface.
 */
interface TimingA {
    int value = 15;
}
