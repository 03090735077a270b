package br.ufsc.bridge.pec.backend.integration.model.transmissible;

import br.gov.bradebex.esus.cds.transport.dto.cadastroindividual.CadastroIndividualTransport;

/**
 * Uma ficha de cadastro individual como o backend a edita: os campos da ficha Thrift, com as
 * datas como Date (o mesmo espelho que o ETL lê).
 */
public class CadastroIndividualThriftDto extends CadastroIndividualTransport {
}
