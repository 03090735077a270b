package br.gov.bradebex.esus.cds.transport.dto.atendimentoindividual;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class FichaAtendimentoIndividualChildTransport {

	private String cns;

	private String cpfCidadao;
}
