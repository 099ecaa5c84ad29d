/**
 * What a menu row (a ProductItem or an ItemGroup) is to a PagedTextList: a row that can say
 * whether it is offered.
 */
public interface PageCursor
{
    /**
     * A product says whether it can be bought; a menu, whether it holds a row.
     */
    public abstract boolean isOffered();
}
