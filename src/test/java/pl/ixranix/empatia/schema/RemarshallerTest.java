/*
 * Checks that Remarshaller and StaticRemarshaller both turn an Order into an OrderCopy, two
 * unrelated classes with the same public fields, carrying over a string and an int.
 */
package pl.ixranix.empatia.schema;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class RemarshallerTest {

    public static class Order {
        public String name;
        public int count;
    }

    public static class OrderCopy {
        public String name;
        public int count;
    }

    @Test
    void remarshalsIntoClassOfSameForm() throws Exception {
        Order order = new Order();
        order.name = "first";
        order.count = 3;

        OrderCopy copy = Remarshaller.remarshal(order, Order.class, OrderCopy.class);
        OrderCopy staticCopy = StaticRemarshaller.remarshal(order, Order.class, OrderCopy.class);

        assertEquals("first", copy.name);
        assertEquals(3, copy.count);
        assertEquals("first", staticCopy.name);
        assertEquals(3, staticCopy.count);
    }

}
