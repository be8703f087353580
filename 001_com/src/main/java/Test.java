/**
 * main makes one instance set another instance's private value field to 3.
 */
public class Test {

    private int value;

    private void equals(Test obj) {
        obj.value = 3;
    }

    public static void main(String[] args) {
        Test test = new Test();
        new Test().equals(test);
    }

}
