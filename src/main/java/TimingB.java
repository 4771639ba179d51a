/**
 * Exposes one integer constant, 45, to any code that names or implements this interface.
 */
interface TimingB {
    int value = 45;
}
