package gui.element.list;

import data.model.list.SQLResultListModel;

import gui.element.list.common.ListTable;

import javax.swing.JTable;

public class SQLResultList extends ListTable{
    private String query;
    
    public SQLResultList() {
       setSortable(true);
       setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    }

    /**
     * Builds a fresh model from the current query on every call. If that fails, the error goes to
     * the caller with its message, and the column setup below is skipped.
     */
    @Override
    public void requery(){
        try{
            SQLResultListModel model = new SQLResultListModel();
            model.initList(query);
            this.setModel(model);
        }
        catch (Exception e){
            throw new RuntimeException(e.getMessage(), e);
        }

        // Column 0 shows row numbers.
        this.getColumn(0).setPreferredWidth(20);
        this.getColumn(0).setCellRenderer(new RowNumRenderer());

        for (int i=0; i<this.getModel().getColumnCount();i++){
            this.getColumn(i).setMinWidth(20);
        }
    }
    
    public void setQuery(String query){
        this.query=query;
    }

    public String getQuery(){
        return this.query;
    }

    @Override
    public void close() {
    }

}
