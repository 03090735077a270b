// Ficha de atendimento individual (FAI): the citizens read by the selective reprocessing.
namespace java br.gov.bradebex.esus.cds.transport.generated.thrift.atendimentoindividual

struct FichaAtendimentoIndividualChildThrift {
	1: optional string cns;
	2: optional string cpfCidadao;
}

struct FichaAtendimentoIndividualMasterThrift {
	1: optional list<FichaAtendimentoIndividualChildThrift> atendimentosIndividuais;
}
