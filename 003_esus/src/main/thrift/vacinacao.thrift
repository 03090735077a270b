// Ficha de vacinação (FV): the citizens read by the selective reprocessing.
namespace java br.gov.bradebex.esus.cds.transport.generated.thrift.vacinacao

struct FichaVacinacaoChildThrift {
	1: optional string cnsCidadao;
	2: optional string cpfCidadao;
}

struct FichaVacinacaoMasterThrift {
	1: optional list<FichaVacinacaoChildThrift> vacinacoes;
}
