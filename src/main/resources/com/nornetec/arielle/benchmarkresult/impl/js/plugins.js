// Small helpers for main.js.
function escapeHtml(text) {
  return String(text == null ? '' : text)
    .replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;').replace(/"/g, '&quot;');
}

function rowsTable(rows) {
  var html = '<table>';
  (rows || []).forEach(function (row) {
    html += '<tr><th>' + escapeHtml(row.name) + '</th><td>' + escapeHtml(row.value)
      + (row.unit ? ' ' + escapeHtml(row.unit) : '') + '</td></tr>';
    (row.children || []).forEach(function (child) {
      html += '<tr><td>' + escapeHtml(child.name) + '</td><td>' + escapeHtml(child.value) + '</td></tr>';
    });
  });
  return html + '</table>';
}
