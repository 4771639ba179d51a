/**
 * Exposes one integer constant, 75, to any code that names or implements this interface.
 */
interface TimingC {
    int value = 75;
}
