/**
 * Exposes one integer constant, 75, to any code that names or implements this interface.
 */
interface TimingD {
    int value = 75;
}
